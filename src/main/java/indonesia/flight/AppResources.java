package indonesia.flight;

/**
 * Resource tables the custom views read their XML attributes from.
 */
public class AppResources {

    public static class Styleable {
        // indices: 0 icon array, 1 divider flag, 2 name, 3 sub text
        public static final int[] CustomPaymentButtonViewOptions = R.styleable.CustomPaymentButtonViewOptions;
    }
}
