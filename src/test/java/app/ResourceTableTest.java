/*
 * Loads every nested class of each of the seven R classes by reflection into sorted maps of field
 * values, and checks them in three tests. The first test requires all seven tables to be
 * identical. The second requires every styleable index constant to point inside its array at the
 * matching attr id. The third requires ids to be unique, to carry package 0x7f, and to give each
 * resource type a single type byte of its own. Each test rebuilds the tables itself, so the tests
 * don't depend on each other's order.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Test;

/** Reads the seven resource classes by reflection: one table, its styleables and its ids. */
public class ResourceTableTest {

    /**
     * The first entry serves as the reference that the others are compared against.
     */
    private static final Class<?>[] R_CLASSES = {
        android.support.v4.R.class,
        android.support.v13.R.class,
        android.support.v7.recyclerview.R.class,
        com.google.android.gms.R.class,
        com.google.android.gms.base.R.class,
        com.google.android.gms.maps.R.class,
        de.hdodenhof.circleimageview.R.class,
    };

    /** Each nested class of an R by simple name, each with its fields' values by name. */
    private static Map<String, Map<String, Object>> table(Class<?> r) throws IllegalAccessException {
        Map<String, Map<String, Object>> table = new TreeMap<>();
        for (Class<?> type : r.getDeclaredClasses()) {
            Map<String, Object> fields = new TreeMap<>();
            for (Field field : type.getDeclaredFields()) {
                // Passing null works because the fields of R classes are static. The values are
                // boxed Integers or int arrays.
                fields.put(field.getName(), field.get(null));
            }
            table.put(type.getSimpleName(), fields);
        }
        return table;
    }

    @Test
    public void theSevenPackagesHoldOneTable() throws IllegalAccessException {
        Map<String, Map<String, Object>> first = table(R_CLASSES[0]);
        for (Class<?> r : R_CLASSES) {
            Map<String, Map<String, Object>> table = table(r);
            assertEquals(r.getName(), first.keySet(), table.keySet());
            for (String type : first.keySet()) {
                assertEquals(r.getName() + "." + type, first.get(type).keySet(), table.get(type).keySet());
                for (Map.Entry<String, Object> field : first.get(type).entrySet()) {
                    String name = r.getName() + "." + type + "." + field.getKey();
                    Object value = table.get(type).get(field.getKey());
                    // Arrays need an element-wise comparison, because equals on int[] compares
                    // identity.
                    if (value instanceof int[]) {
                        assertArrayEquals(name, (int[]) field.getValue(), (int[]) value);
                    } else {
                        assertEquals(name, field.getValue(), value);
                    }
                }
            }
        }
    }

    @Test
    public void eachStyleableIndexSelectsItsAttribute() throws IllegalAccessException {
        for (Class<?> r : R_CLASSES) {
            Map<String, Map<String, Object>> table = table(r);
            Map<String, Object> attrs = table.get("attr");
            Map<String, int[]> arrays = new HashMap<>();
            Map<String, BitSet> indexed = new HashMap<>();
            for (Map.Entry<String, Object> field : table.get("styleable").entrySet()) {
                if (field.getValue() instanceof int[]) {
                    int[] array = (int[]) field.getValue();
                    // A strict ascent also rules out duplicate attrs within one styleable.
                    for (int i = 1; i < array.length; i++) {
                        assertTrue(r.getName() + " styleable." + field.getKey() + " ascends at " + i,
                                array[i - 1] < array[i]);
                    }
                    arrays.put(field.getKey(), array);
                    indexed.put(field.getKey(), new BitSet());
                }
            }
            // This is a second pass, because finding the owner needs every array name collected
            // first.
            for (Map.Entry<String, Object> field : table.get("styleable").entrySet()) {
                if (field.getValue() instanceof int[]) {
                    continue;
                }
                String name = r.getName() + " styleable." + field.getKey();
                String owner = null;
                // The longest matching prefix wins, so a field A_B_x belongs to a styleable A_B
                // rather than to A.
                for (String styleable : arrays.keySet()) {
                    if (field.getKey().startsWith(styleable + "_")
                            && (owner == null || styleable.length() > owner.length())) {
                        owner = styleable;
                    }
                }
                assertNotNull(name + " has no styleable", owner);
                int index = (Integer) field.getValue();
                int[] array = arrays.get(owner);
                assertTrue(name + " lies inside " + owner, index >= 0 && index < array.length);
                indexed.get(owner).set(index);
                // The attr name is the text after the owner's name and its underscore.
                String attr = field.getKey().substring(owner.length() + 1);
                if (attr.startsWith("android_")) {
                    // Framework attributes have no entry in attr. Their ids carry 0x01 in the
                    // package byte and 0x01 in the type byte.
                    assertEquals(name + " selects a framework attribute", 0x0101, array[index] >>> 16);
                } else {
                    assertEquals(name + " selects attr." + attr, attrs.get(attr), array[index]);
                }
            }
            // The range check plus a cardinality equal to the length means every position from 0
            // to length-1 has an index constant.
            for (Map.Entry<String, int[]> array : arrays.entrySet()) {
                assertEquals(r.getName() + " styleable." + array.getKey() + " has an index for each position",
                        array.getValue().length, indexed.get(array.getKey()).cardinality());
            }
        }
    }

    @Test
    public void idsAreUniqueAndEachTypeHasItsOwnTypeByte() throws IllegalAccessException {
        for (Class<?> r : R_CLASSES) {
            Map<Integer, String> typeOfByte = new HashMap<>();
            for (Map.Entry<String, Map<String, Object>> type : table(r).entrySet()) {
                // Styleable fields hold arrays and indexes rather than resource ids, so the id
                // checks skip them.
                if (type.getKey().equals("styleable")) {
                    continue;
                }
                Set<Integer> ids = new HashSet<>();
                Set<Integer> typeBytes = new HashSet<>();
                for (Map.Entry<String, Object> field : type.getValue().entrySet()) {
                    String name = r.getName() + " " + type.getKey() + "." + field.getKey();
                    int id = (Integer) field.getValue();
                    // add returns false on a repeated id. Uniqueness across types follows from the
                    // distinct type bytes checked below.
                    assertTrue(name + " is unique", ids.add(id));
                    assertEquals(name + " carries package 0x7f", 0x7f, id >>> 24);
                    // The type byte is the second byte, so 0x7f040012 gives 0x04.
                    typeBytes.add((id >>> 16) & 0xff);
                }
                String name = r.getName() + " " + type.getKey();
                assertEquals(name + " has one type byte", 1, typeBytes.size());
                // put returns the type that already claimed this byte, or null if this type is the
                // first to claim it.
                String other = typeOfByte.put(typeBytes.iterator().next(), type.getKey());
                assertNull(name + " shares its type byte with " + other, other);
            }
        }
    }
}
