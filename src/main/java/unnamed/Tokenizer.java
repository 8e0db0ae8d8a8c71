/*
 * Splits a character buffer into tokens separated by any of a set of delimiter characters.
 * setSource installs the buffer and resets the cursor. Each nextToken call skips delimiters from
 * the current position and returns the run of non-delimiters that follows, leaving position on the
 * delimiter that ended it.
 */
package unnamed;

/**
 * Parses string tokens with character delimiters.
 */
public final class Tokenizer
{
    private String delimiters = null;
    public char[] buffer = null;
    private int start = 0;
    public int position = 0;

    /**
     * Constructor which configures tokenizer immediately.
     * 
     * @param obj The object which is being tokenized.
     * @param cDelim The delimiters on which to split tokens.
     */
    public Tokenizer(Object obj, String cDelim)
    {
        super();
        setSource(obj, cDelim);
    }
    
    /**
     * Defers tokenizer configuration.
     */
    public Tokenizer()
    {
        // Empty
    }
        
    /**
     * Configures tokenizer manually.
     * 
     * @param obj The object which is being tokenized.
     * @param cDelim The delimiters on which to split tokens.
     */
    public final void setSource(Object obj, String cDelim)
    {
        if (null != obj)
        {
            char[] chars = null;

            if (obj instanceof char[])
            {
                // A char[] is kept as is, not copied, so later changes to that array show up in
                // later tokens.
                chars = (char[]) obj;
            }
            else
            {
                chars = obj.toString().toCharArray();
            }

            if (0 < chars.length)
            {
                buffer = chars;
                position = 0;
                start = 0;
                delimiters = (null == cDelim) ? " \t\n" : cDelim;
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            throw new NullPointerException();
        }
    }

    /**
     * Checks a character against the delimiters.
     * 
     * @param ch Character to check.
     * 
     * @return True if the character is a delimiter.
     */
    public boolean isDelimiter(char ch)
    {
        boolean rv = false;

        // setSource must have been called first, because delimiters is null until then.
        if (0 <= delimiters.indexOf(ch))
        {
            rv = true;
        }

        return rv;
    }

    /**
     * Returns the next token; throws an undeclared checked Exception when
     * there is none.
     * 
     * @return The next token in the array.
     */
    public final String nextToken()
    {
        if (advanceToken())
        {
            return new String(buffer, start, position - start);
        }
        else
        {
            // The throw keyword here only tells the compiler that this branch ends; sneakyThrow
            // throws before it is reached. Because T is RuntimeException at this call, no throws
            // clause is needed, yet the object thrown is a plain checked Exception, so callers
            // must catch Exception to handle running out of tokens.
            throw Tokenizer.<RuntimeException>sneakyThrow(new Exception());
        }
    }

    /**
     * Tells whether a token follows the current position; the position is kept.
     */
    public final boolean hasMoreTokens()
    {
        int at = position;
        while ((null != buffer) && (at < buffer.length) && isDelimiter(buffer[at]))
        {
            ++at;
        }
        return (null != buffer) && (at < buffer.length);
    }

    /**
     * Throws the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so it never fails and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }

    /**
     * Advances to the next token.
     * 
     * @return Succeeded in discovering a token.
     */
    private boolean advanceToken()
    {
        if (null == buffer)
        {
            return false; // Tokenizer has not been configured.
        }

        // Walk past delimiters to reach a token.
        try
        {
            start = position;
            while ((start < buffer.length) && isDelimiter(buffer[start]))
            {
                ++start;
            }
            // Example with delimiters " ," on "  ab,c": the first call skips to index 2 and stops
            // at 4, giving "ab". The second skips the comma to 5 and ends at 6, giving "c". The
            // third finds start equal to the length and returns false.
            position = start;

            // Walk a token and stop on the next delimiter.
            while ((position < buffer.length) && !isDelimiter(buffer[position]))
            {
                ++position;
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            return false;
        }

        if (position > start)
        {
            return true; // Found a token.
        }
        else
        {
            return false;
        }
    }
}
