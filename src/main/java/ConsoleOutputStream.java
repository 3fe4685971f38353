/*
 * Turns bytes written to it into lines for LogWindow.log. A '\r', a '\n' or the pair "\r\n" each
 * end exactly one line, and text after the last terminator stays buffered.
 */
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream
{
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private boolean lastWasCarriageReturn;

  private void flushLine() {
    // The hibyte-0 String constructor turns each byte into the char with the same 0–255 value.
    LogWindow.log(new String(buffer.toByteArray(), 0));
    buffer.reset();
  }

  public void write(int character) {
    if (character == '\r') {
      flushLine();
      lastWasCarriageReturn = true;
      return;
    }
    if (character == '\n') {
      if (!lastWasCarriageReturn) {
        flushLine();
      }
    } else {
      buffer.write(character);
    }
    lastWasCarriageReturn = false;
  }
}
