/*
 * Works on list-valued message fields, read and written by raw memory offset through UnsafeAccess.
 * makeImmutable calls reset on the list stored at the offset. mergeList appends the second
 * message's list onto the first's.
 */
package unnamed;

import java.util.List;

public final class RepeatedFieldSchema extends ListSchema {

  @Override
  public final void makeImmutable(Object message, long offset) {
    ((ResettableList<?>) UnsafeAccess.getObject(message, offset)).reset();
  }

  @Override
  public final void mergeList(Object message, Object message2, long offset) {
    ResettableList myList = (ResettableList) UnsafeAccess.getObject(message, offset);
    List otherList = (ResettableList) UnsafeAccess.getObject(message2, offset);

    int size = myList.size();
    int otherSize = otherList.size();

    // For example, with sizes 2 and 3, a list that is not ready is first replaced by tailFrom(5),
    // and then the 3 items are added. If either size is zero, nothing is appended.
    if (size > 0 && otherSize > 0) {
      if (!myList.isReady()) {
        myList = myList.tailFrom(size + otherSize);
      }
      myList.addAll(otherList);
    }

    // Store the merged list, or the other list when this one is empty.
    UnsafeAccess.putObject(message, offset, size > 0 ? myList : otherList);
  }

  public RepeatedFieldSchema(SchemaToken token) {
    // The token is not used, and null is passed to the base constructor.
    super(null);
  }
}
