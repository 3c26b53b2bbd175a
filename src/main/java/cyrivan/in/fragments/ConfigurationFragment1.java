package cyrivan.in.fragments;

/**
 * Holds only the device type that WifiScanAdapter lists.
 */
public class ConfigurationFragment1 {

    /**
     * A scanned device, shown by its name.
     */
    public static class device {

        private CharSequence name;

        public device(CharSequence name) {
            this.name = name;
        }

        public CharSequence getName() {
            return name;
        }
    }
}
