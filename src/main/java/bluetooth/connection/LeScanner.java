package bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * This instance is the callback given to startLeScan, so stopScan must pass the same instance.
 */
public final class LeScanner extends ScannerBase {
   public LeScanner(BluetoothAdapter adapter, ScanConfig config) {
      super(adapter, config);
   }

   @Override
   public void startScan(ScanListener listener, Context context) {
      // Listener and context are set before scanning starts, so early results can use them.
      this.listener = listener;
      this.context = context;
      this.adapter.startLeScan(this);
   }

   @Override
   public void stopScan() {
      this.adapter.stopLeScan(this);
   }
}
