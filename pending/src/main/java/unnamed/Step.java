package unnamed;

/**
 * Holds an immutable code and level; subclasses handle each StepEvent.
 */
public abstract class Step {
  public final int code;
  public final int level;

  public Step(int code, int level) {
    super();
    this.code = code;
    this.level = level;
  }

  public abstract void onEvent(StepEvent event);
}
