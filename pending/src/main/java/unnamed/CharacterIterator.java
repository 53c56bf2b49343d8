package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the text of a {@link StringSource}, returning each character as its own
 * {@link StringSource}.
 */
public final class CharacterIterator implements Iterator
{
  /**
   * Text containing the set of characters to iterate, one at a time
   */
  public final StringSource source;
  

  /**
   * Index of the character to be returned by next()
   */
  public int position;

  /**
   * Constructor: sets the string source to iterate over
   * 
   * @param text String fragment containing all the characters in the fragment
   */
  public CharacterIterator(StringSource text) {
    source = text;
    position = 0;
  }

  /**
   * Checks if there are more characters in the iterated character sequence 
   */
  @Override
  public final boolean hasNext() {
    // The text is fetched again on each call, and position only increases, so iteration ends once
    // position reaches the length. Empty text has no elements.
    return (position < StringSource.getText(source).length());
  }

  /**
   * Returns the next character in the set.
   */
  @Override
  public final Object next() {
    int lastPosition = position;

    if (lastPosition >= StringSource.getText(source).length()) {
      throw new NoSuchElementException();
    }

    String text = StringSource.getText(source);
    position = lastPosition + 1;

    // charAt yields one UTF-16 unit, so a character outside the Basic Multilingual Plane comes
    // back as two single-unit strings.
    return new StringSource(String.valueOf(text.charAt(lastPosition)));
  }
}
