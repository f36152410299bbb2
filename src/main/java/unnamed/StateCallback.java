/*
 * Callback that receives a result Bundle and integer status changes.
 */
package unnamed;

import android.os.Bundle;

public interface StateCallback {
   void onResult(Bundle bundle);

   void onStatusChanged(int status);
}
