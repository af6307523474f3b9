/*
 * Pairs an AddressData payload with an AddressState value, each null until its setter runs;
 * toString nests the AddressData's own toString output.
 */
package app.raldelin.io.ui.ipphone.entity;

public class AddressEntity {

    private AddressData data;
    private AddressState state;

    public AddressData getData() {
        return data;
    }

    public void setData(AddressData data) {
        this.data = data;
    }

    public AddressState getState() {
        return state;
    }

    public void setState(AddressState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "AddressEntity{" +
                "data=" + data +
                ", state=" + state +
                '}';
    }
}
