/*
 * Shows a list of Bluetooth devices, starting with the bonded ones and then adding each device
 * that discovery reports through mReceiver. addDevice keeps mAddresses and the list rows at the
 * same index, so a tapped position maps straight to its address. The result is RESULT_CANCELED
 * until a tap replaces it with RESULT_OK and the address. onDestroy stops discovery and
 * unregisters the receiver that onCreate registered.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices and the devices found by discovery. The chosen
 * device's address goes back to the game under EXTRA_DEVICE_ADDRESS with
 * RESULT_OK.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;
	/**
	 * Runs parallel to mDevicesArrayAdapter: entry i is the address of row i, which is why the
	 * click listener can read mAddresses.get(position).
	 */
	private final ArrayList<String> mAddresses = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so leaving with the back button returns RESULT_CANCELED and no address.
		setResult(Activity.RESULT_CANCELED);

		mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView deviceList = new ListView(this);
		deviceList.setAdapter(mDevicesArrayAdapter);
		deviceList.setOnItemClickListener(mDeviceClickListener);
		setContentView(deviceList);

		// devices found by discovery
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}
		// Discovery runs in the background, and each found device arrives through mReceiver, which
		// is already registered at this point.
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void addDevice(BluetoothDevice device) {
		String address = device.getAddress();
		// Duplicate addresses are skipped, so a bonded device that discovery also reports, or a
		// device reported twice, gets only one row.
		if (mAddresses.contains(address)) return;
		String name = device.getName();
		mAddresses.add(address);
		// A device without a name is listed by its address alone; otherwise the row shows the name
		// and the address on two lines.
		mDevicesArrayAdapter.add(name == null ? address : name + "\n" + address);
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) addDevice(device);
			}
		}
	};
}
