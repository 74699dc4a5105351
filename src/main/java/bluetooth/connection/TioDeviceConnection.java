package bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.telit.terminalio.TIOService;

/**
 * Relays each DeviceConnection callback to the TIOService, always tagged with this connection's
 * deviceHandle.
 */
public class TioDeviceConnection extends DeviceConnection {
   public int deviceHandle;
   public TIOService service;

   public TioDeviceConnection(TIOService service, BluetoothDevice device, Context context, int deviceHandle) {
      super(device, context);
      this.service = service;
      this.deviceHandle = deviceHandle;
   }

   public int getDeviceHandle() {
      return this.deviceHandle;
   }

   @Override
   public void onDataReceived(byte[] data) {
      this.service.l(this.deviceHandle, data);
   }

   @Override
   public void onDisconnected() {
      this.service.j(this.deviceHandle);
   }

   @Override
   public void onMtuChanged(int mtu) {
      // The MTU and RSSI calls pass a fixed 0 between the handle and the value.
      this.service.p(this.deviceHandle, 0, mtu);
   }

   @Override
   public void onNameUpdated(String name) {
      this.service.i(this.deviceHandle, name);
   }

   @Override
   public void onRssiRead(int rssi) {
      this.service.n(this.deviceHandle, 0, rssi);
   }

   @Override
   public void onStatusChanged(int status, int value) {
      this.service.q(this.deviceHandle, status, value);
   }

   @Override
   public void onTextReceived(String text) {
      this.service.m(this.deviceHandle, text);
   }

   @Override
   public void onValueChanged(int status, int value) {
      this.service.k(this.deviceHandle, status, value);
   }
}
