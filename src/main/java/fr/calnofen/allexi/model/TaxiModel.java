/*
 * Holds the taxi of the current trip as mutable fields, each with a plain getter and setter, so a
 * single instance can be updated field by field.
 */
package fr.calnofen.allexi.model;

/**
 * The taxi of the current trip as shown to the user: car, driver code, waiting time in minutes
 * (eta), trip status (state) and the driver's position.
 */
public class TaxiModel {
    private String brand;
    private String color;
    private String model;
    private String taxi;
    /**
     * This is kept as text, not a number, and shown as received; for example, "5" stands for five
     * minutes.
     */
    private String eta;
    private String description;
    /**
     * This is boxed, so an unset status stays null and is distinct from any number.
     */
    private Integer state;
    /**
     * The driver coordinates are primitives, so an unset position reads as 0.0, 0.0, not null.
     */
    private double driverLatitude;
    private double driverLongitude;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTaxi() {
        return taxi;
    }

    public void setTaxi(String taxi) {
        this.taxi = taxi;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public double getDriverLatitude() {
        return driverLatitude;
    }

    public void setDriverLatitude(double driverLatitude) {
        this.driverLatitude = driverLatitude;
    }

    public double getDriverLongitude() {
        return driverLongitude;
    }

    public void setDriverLongitude(double driverLongitude) {
        this.driverLongitude = driverLongitude;
    }
}
