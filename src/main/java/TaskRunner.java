public class TaskRunner implements Runnable {
	private Task task;
	private WorkerThread thread;
	public TaskRunner(Task newTask,String name) {
		task=newTask;
		thread=new WorkerThread(this,this,name);
	}
	public String getThreadName() { return thread.getName(); }
	public void makeDaemon() { thread.setDaemon(true); }
	public void start() { thread.start(); }
	// Asks the task to end: a loop that checks the interrupt flag stops at its next pass.
	public void stopThread() { thread.interrupt(); }
	public static TaskRunner currentTask() { 
		// Returns null when the calling thread is not a WorkerThread, since the failed cast is
		// caught.
		try { return ((WorkerThread)Thread.currentThread()).runner; }
		catch (Throwable t) {  }
		return null; }
	@Override
	public void run() { task.execute(); }
}
