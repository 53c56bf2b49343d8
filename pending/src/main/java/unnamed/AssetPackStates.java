package unnamed;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.Map;

/**
 * Total size and states of the requested asset packs, indexed by pack name.
 */
public final class AssetPackStates extends AssetPackStatesBase {
  public final long totalBytes;
  public final Map<String, AssetPackState> packStates;

  public AssetPackStates(long totalBytes, Map<String, AssetPackState> packStates) {
    this.totalBytes = totalBytes;
    this.packStates = packStates;
  }

  /** Map with all asset pack states for the requested packs. */
  @Override
  public final Map<String, AssetPackState> packStates() {
    return packStates;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AssetPackStatesBase with equal accessor values counts as equal, whatever its subclass.
    if (o instanceof AssetPackStatesBase) {
      AssetPackStatesBase other = (AssetPackStatesBase) o;
      if (totalBytes == other.totalBytes() && packStates.equals(other.packStates())) {
        return true;
      }
    }
    return false;
  }

  /** Returns the total size in bytes of all requested asset packs. */
  @Override
  public final long totalBytes() {
    return totalBytes;
  }

  @Override
  public final int hashCode() {
    long totalBytes = this.totalBytes;
    // The long's two halves are xored into an int. For example, totalBytes 2^32+1 folds to 0
    // before the constant is applied.
    return ((int) (totalBytes ^ totalBytes >>> 32) ^ 0xf4243) * 1000003 ^ packStates.hashCode();
  }

  @Override
  public final String toString() {
    long totalBytes = this.totalBytes;
    String states = String.valueOf(packStates);
    int length = states.length();
    // 61 covers the 41 literal chars plus 20 for the longest long, "-9223372036854775808".
    return new StringBuilder(length + 61).append("AssetPackStates{totalBytes=").append(totalBytes)
        .append(", packStates=").append(states).append("}").toString();
  }
}
