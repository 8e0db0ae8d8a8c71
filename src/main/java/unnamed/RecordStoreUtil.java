/*
 * Saves a byte array to MIDP record stores and reads it back, treating a base store name and any
 * name formed by appending digits to it as one sequence. writeBytes clears the sequence with
 * deleteStores and then writes into storeName. readBytes sizes a buffer with totalRecordSize over
 * every matching store, then copies records from storeName, storeName1 and onward. The public
 * methods report record store failures as false or null instead of throwing.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreUtil {
    private static int recordCount = 0;
    
    /** Whether name is storeName or storeName with a number appended. **/
    private static boolean isInSequence(String name, String storeName)
    {
        // Any all-digit suffix counts, including an empty one: for "save", both "save" and
        // "save12" match, while "save1a" does not.
        if (!name.startsWith(storeName))
        {
            return false;
        }
        for (int i = storeName.length(); i < name.length(); i++)
        {
            if (!Character.isDigit(name.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /** Retrieve total data size in a set of stores. **/
    private final static int totalRecordSize(String stores[], String storeName)
       throws RecordStoreNotFoundException, RecordStoreException
    {
        RecordStore rs;
        RecordEnumeration re ;
        int total = 0;
        boolean found = false;
        int i = 0;
    
        // Find all stores, get their size, add to total
        for (i=0; i<stores.length; i++)
        {
            // Only storeName and its numbered sequence are counted.
            if (isInSequence(stores[i], storeName))
            {
                found = true;
                rs = RecordStore.openRecordStore(stores[i], false);
                try
                {
                    // Enumerate the store
                    re = rs.enumerateRecords(null, null, true);
                    // The size loop has no exit of its own; it ends when nextRecordId throws
                    // InvalidRecordIDException on an exhausted enumeration.
                    try
                    { 
                        while (true) total += rs.getRecordSize(re.nextRecordId());
                    }
                    catch (InvalidRecordIDException ex)
                    {
                        re.destroy();
                        rs.closeRecordStore();
                    }
                    catch (RecordStoreException ex)
                    {
                        // Other failures destroy the enumeration here and leave closing the store
                        // to the outer handler, so the store is closed once.
                        re.destroy();
                        throw ex;
                    }
                }
                catch (RecordStoreException ex)
                {
                    rs.closeRecordStore();
                    throw ex;
                }
            }
        }
        // When no name matches, this exception reaches readBytes, which turns it into a null
        // result.
        if (!found)
        {
            throw new RecordStoreNotFoundException();
        }
        return total;
    }
    
    /** Read all bytes stored under a store name. **/
    public final static byte[] readBytes(String storeName)
    {
        RecordStore rs = null;
        RecordEnumeration re = null;
        int id;
        byte[] b = null;
    
        try
        {
            // Get a list of all stores in this suite
            String[] stores = RecordStore.listRecordStores();
            if (null == stores)
            {
                throw new RecordStoreNotFoundException();
            }
    
            // Allocate a buffer for the data of all matching stores
            b = new byte[totalRecordSize(stores, storeName)];
            
            int total = 0;
            int index = 0;
            // Reading stops at the first missing name in the sequence. A missing name sets index
            // to -2, and the increment then makes it -1, which ends the loop.
            while (-1 != index) {
                try {
                    rs = RecordStore.openRecordStore(0==index ? storeName : (storeName+String.valueOf(index)), false );
                    try
                    {
                        // Enumerate the entire store
                        re = rs.enumerateRecords(null, null, true);
                        try
                        { 
                            while (true)
                            {
                                id = re.nextRecordId();
                                // Each record is copied into b at offset total, and total then
                                // advances by that record's size, so records lie end to end in
                                // enumeration order.
                                rs.getRecord(id, b, total);
                                total += rs.getRecordSize(id);
                            }
                        }
                        catch (InvalidRecordIDException ex)
                        {
                            re.destroy();
                            rs.closeRecordStore();
                        }
                        catch (RecordStoreException ex)
                        {
                            re.destroy();
                            throw ex;
                        }
                    }
                    catch (RecordStoreException ex)
                    {
                        rs.closeRecordStore();
                        throw ex;
                    }
                }
                catch(RecordStoreNotFoundException e) {
                    // A missing base store is a failure; a missing numbered store only marks the
                    // end of the sequence.
                    if(0==index) throw new RecordStoreNotFoundException();
                    index = -2;
                }
                index++;
            }
        }
        catch (RecordStoreException ex)
        {
            // Any record store failure, including a missing store, yields null instead of a partly
            // filled buffer.
            b = null;
            
        }   
        
        return b;
        
    }

    /** Delete stores guaranteeed to be from a previous save if any. **/
    public static boolean deleteStores(String storeName)
    {
        boolean found = false;
    
        try
        {
            // Get a list of all stores in this suite
            String[] stores = RecordStore.listRecordStores();
            if (null == stores)
            {
                throw new RecordStoreNotFoundException();
            }
    
            // Find them all, remove them
            for (int i=0; i<stores.length; i++)
            {
                if (isInSequence(stores[i], storeName))
                {
                    found = true;
                    // A failing deletion ends the loop and makes the result false, but the stores
                    // deleted before it stay deleted.
                    RecordStore.deleteRecordStore(stores[i]);
                }
            }
            
            // If none were found, that's a failure
            if (!found)
            {
                throw new RecordStoreNotFoundException();
            }
            
        }
        catch (RecordStoreException ex)
        {
            found = false;
            
        }
        
        return found;
    }
    
        
    /** Write bytes to chunked storeName, starting at off for length **/
    private static boolean writeChunks(byte[] b, int off, int length, String storeName)
    {    
        RecordStore rs;
        boolean ok = false;
        int left = length;
        int index = 0;
    
        // On failure, the partially written stores are removed
        try 
        {
            // Delete all previous records
            deleteStores(storeName);
            
            while (0 < left) {
                
                rs = RecordStore.openRecordStore(0==index ? storeName : (storeName+String.valueOf(index)), true);
                try
                {
                    // The chunk is the whole remainder, so one pass writes everything into
                    // storeName; for example, length 500 leaves left at 0 after one record. With
                    // length 0 no store is created, true is returned, and a later readBytes
                    // returns null.
                    int chunk = left;
                    rs.addRecord(b, off, chunk);
                    off += chunk;
                    left -= chunk;
                    rs.closeRecordStore();
                    index++;
                }
                catch (RecordStoreException ex)
                {
                    rs.closeRecordStore();
                    throw ex;
                }
            }
            ok = true;
        }
        catch (RecordStoreException ex)
        {
            ok = false;    
            
            // Deleting the sequence again removes any store this call created before it failed.
            deleteStores(storeName);
        }
        
        return ok;
    }
    
    /** Write bytes to the named store. **/
    public final static boolean writeBytes(byte data[], String storeName)
    {
        // A null array throws NullPointerException here instead of returning false.
        return writeChunks(data, 0, data.length, storeName);
    }
}
