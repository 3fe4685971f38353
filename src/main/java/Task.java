/**
 * A unit of work, run through its single execute method.
 */
public interface Task {
    void execute();
}
