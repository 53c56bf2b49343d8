/*
 * Receives map-click calls over a Binder. Transaction code 1 reads a LatLng through
 * LatLng.CREATOR, runs ParcelUtils.checkNoMoreData on the parcel, passes the point to onMapClick
 * and writes a no-exception reply. Any other code returns false.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapClickListenerStub extends BinderStub implements OnMapClickListener {
  @Override
  public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      case 1:
        {
          LatLng point = (LatLng) ParcelUtils.readParcelable(data, LatLng.CREATOR);
          ParcelUtils.checkNoMoreData(data);
          onMapClick(point);
          reply.writeNoException();
          return true;
        }
      default:
        {
          return false;
        }
    }
  }

  public OnMapClickListenerStub() {
    super("com.google.android.gms.maps.internal.IOnMapClickListener");
  }
}
