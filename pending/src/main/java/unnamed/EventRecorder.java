/*
 * Writes each event's code and message to the RecordWriter and then has the RecordEncoder encode
 * it with argument 1; the event name and flag are not used.
 */
package unnamed;

public class EventRecorder implements EventListener4
{
  public final RecordWriter writer;
  public final RecordEncoder encoder;

  public EventRecorder(RecordWriter writer, RecordEncoder encoder)
  {
    this.writer = writer;
    this.encoder = encoder;
  }

  @Override
  public void logEvent(String eventName, int code, boolean flag, String message)
  {
    writer.writeInt(code);
    writer.writeString(message);
    encoder.encode(writer, 1);
  }
}
