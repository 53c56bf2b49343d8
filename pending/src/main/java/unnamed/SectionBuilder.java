/*
 * Builder that reads and appends items on a SectionProto instance. After a build has set isBuilt,
 * addItem calls copyOnWrite and clears the flag before mutating, so each add goes to a copy rather
 * than the built instance.
 */
package unnamed;

public final class SectionBuilder
    extends GeneratedBuilder<SectionProto, SectionBuilder> implements BuilderOwner {

  public SectionBuilder() {
    super(SectionProto.getDefaultInstance());
  }

  public final SectionItem getItem(final int i) {
    final SectionProto sectionProto = (SectionProto) this.instance;
    // Reads the item at the given index.
    return sectionProto.getItem(i);
  }

  public final SectionBuilder addItem(ItemWrapper itemWrapper) {
    if (this.isBuilt) {
      this.copyOnWrite();
      this.isBuilt = false;
    }
    // The wrapper's build() result is cast to SectionItem; any other type throws
    // ClassCastException.
    SectionProto.addItem((SectionProto) this.instance, (SectionItem) itemWrapper.build());
    return this;
  }


}
