package wenu.com.meter.inventory;

/**
 * One device of the meter's inventory, as the server lists it.
 */
public class InventoryItem {
    /**
     * All fields are set once in the constructor; the id is what MeterService's remove and
     * training calls take.
     */
    private final int id;
    private final String name;
    private final String category;

    public InventoryItem(int id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
