/**
 * The thread of a TaskRunner, which it hands back through runner.
 */
public class WorkerThread extends Thread {
	public TaskRunner runner;
	public WorkerThread(TaskRunner newRunner,Runnable target,String name) {
		super(target,name);
		runner=newRunner; }
}
