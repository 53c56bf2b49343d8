package unnamed;

/**
 * Holds an immutable code and level; subclasses handle each StepSensorEvent.
 */
public abstract class Step {
  public final int code;
  public final int level;

  public Step(int code, int level) {
    super();
    this.code = code;
    this.level = level;
  }

  public abstract void onEvent(StepSensorEvent event);
}
