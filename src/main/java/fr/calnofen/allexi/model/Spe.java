/*
 * Holds one list of specificity choices. Each value carries a checked flag that setChecked changes
 * in place and that the server data does not carry.
 */
package fr.calnofen.allexi.model;

import java.util.Arrays;

/**
 * One list of specificities ("spe1" to "spe5") as the server sends it: {values: [{id, label}]}.
 */
public class Spe {

    /**
     * This starts as an empty array rather than null, so looping over a new Spe does nothing
     * instead of failing.
     */
    public Value[] values = new Value[0];

    @Override
    public String toString() {
        return "Spe(values=" + Arrays.toString(values) + ")";
    }

    /**
     * One specificity. checked is never sent by the server: it holds the user's choice and starts
     * false.
     */
    public static class Value {
        /**
         * This is null when missing, and BookingRequest.addSpecif ignores a null id.
         */
        private Integer id;
        private String label;
        private boolean checked = false;

        public Integer getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            return "Value(id=" + id + ", label=" + label + ", checked=" + checked + ")";
        }
    }
}
