/*
 * Maps attributes given on the command line onto the positions of the CircleImageView styleable
 * array and prints the four border and fill values, as the view would read them after
 * obtainStyledAttributes. Each argument's name is resolved to its R.attr id. The values are then
 * laid out in the styleable array's order and picked out by its index constants.
 */
import de.hdodenhof.circleimageview.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the attributes of one CircleImageView tag through the library's own R: Android's part of
 * obtainStyledAttributes(attrs, R.styleable.CircleImageView), then the view's part of reading the result.
 * Run after the build, each argument one attribute as name=value:
 * java -cp target/classes examples/CircleImageViewAttributes.java civ_border_width=2dp civ_border_color=#FF0000
 */
public class CircleImageViewAttributes {

    public static void main(String[] args) throws IllegalAccessException {
        Map<Integer, String> given = new HashMap<>();
        for (String arg : args) {
            String[] attribute = arg.split("=", 2);
            try {
                // The split limit of 2 keeps any later '=' inside the value, and an argument
                // without '=' gets an empty value. A repeated name keeps its last value, because
                // put overwrites.
                given.put(R.attr.class.getField(attribute[0]).getInt(null), attribute.length > 1 ? attribute[1] : "");
            } catch (NoSuchFieldException e) {
                // A name with no field in R.attr ends the run with status 1 before anything is
                // printed.
                System.err.println("unknown attribute: " + attribute[0]);
                System.exit(1);
            }
        }
        // Positions whose attribute was not given stay null and print as "null".
        String[] values = new String[R.styleable.CircleImageView.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = given.get(R.styleable.CircleImageView[i]);
        }
        // Each index constant is a position in the styleable array, not an attr id, so it selects
        // from the values array built above.
        System.out.println("border width: " + values[R.styleable.CircleImageView_civ_border_width]);
        System.out.println("border color: " + values[R.styleable.CircleImageView_civ_border_color]);
        System.out.println("border overlay: " + values[R.styleable.CircleImageView_civ_border_overlay]);
        System.out.println("fill color: " + values[R.styleable.CircleImageView_civ_fill_color]);
    }
}
