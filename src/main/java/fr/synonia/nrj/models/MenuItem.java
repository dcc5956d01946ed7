package fr.synonia.nrj.models;

/**
 * An entry of the navigation drawer: its key (one of MenuFragment's menu keys) and its label.
 */
public class MenuItem {

    private final String id;
    private final String label;

    private MenuItem(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public static MenuItem newInstance(String id, String label) {
        return new MenuItem(id, label);
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
