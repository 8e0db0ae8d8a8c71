package unnamed;

public interface Lifecycle {

	public void start2();

	public void stop();

}
