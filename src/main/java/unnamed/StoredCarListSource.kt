package unnamed

/**
 * Classifies the Bluetooth devices of the car-connection flow with the server's car list that the
 * Bluetooth events upload keeps ("pref_bt_dev_list"): a device on the car list comes back with
 * type "car"; the others keep no type.
 */
class StoredCarListSource : ConnectionsSource {

    override suspend fun fetchConnections(connectionsList: FilterRequest): FilterResponse? {
        val cars = BluetoothConnectionHandler.BluetoothDeviceStore.loadBtEvents().getCarDevices().orEmpty()
        val items = connectionsList.list.map { item ->
            FilterItem(item.name, item.address).also {
                if (cars.any { car -> car.mac.equals(item.address, ignoreCase = true) }) it.type = "car"
            }
        }
        return FilterResponse(items)
    }
}
