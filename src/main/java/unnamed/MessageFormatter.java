package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageFormatter {

  public static String lenientFormat(String template, Object... args) {
    // Convert each argument to its string form
    for (int i = 0; i < args.length; i++) {
      // Check if argument is null and handle it first
      if (args[i] == null) {
        args[i] = "null";
      } else {
        try {
          // Get the string version of the arg
          args[i] = args[i].toString();
        } catch (Exception e) {
          // Defensive catch for a bad toString() implementation.
          String objectToString =
              args[i].getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(args[i]));
          Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
              "Exception during lenientFormat for " + objectToString, e);
          args[i] = "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
      }
    }

    // start substituting the arguments into the placeholders
    StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
    int templateStart = 0;
    int i = 0;
    while (i < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      builder.append(template, templateStart, placeholderStart);
      builder.append(args[i++]);
      templateStart = placeholderStart + 2;
    }
    builder.append(template, templateStart, template.length());

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i++]);
      while (i < args.length) {
        builder.append(", ");
        builder.append(args[i++]);
      }
      builder.append(']');
    }

    return builder.toString();
  }
}
