/*
 * Checks that JsonRuleChecker applies every added rule to nested key paths and passes only if all
 * of them hold. addNotEmpty needs the value at the path to exist and be non-empty, and
 * addValueEquals compares the value at the path with an expected value.
 */
package app.rule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRuleCheckerTest {
    @Test
    public void checksNestedPathsNotEmptyAndValues() throws Exception {
        JSONObject src = new JSONObject("{\"code\":\"200\",\"result\":{\"conf\":"
                + "{\"name\":\"x\",\"blank\":\"\",\"list\":[1],\"none\":[]}}}");
        // The integer 200 matches the string "200" under code, so the value comparison is not
        // strict about types.
        assertTrue(new JsonRuleChecker().addValueEquals(200, "code")
                .addNotEmpty("result", "conf", "name").addNotEmpty("result", "conf", "list")
                .addValueEquals("x", "result", "conf", "name").check(src));

        // A missing key anywhere along the path fails the rule instead of throwing.
        assertFalse(new JsonRuleChecker().addNotEmpty("result", "missing", "name").check(src));
        // Both an empty string and an empty array count as empty.
        assertFalse(new JsonRuleChecker().addNotEmpty("result", "conf", "blank").check(src));
        assertFalse(new JsonRuleChecker().addNotEmpty("result", "conf", "none").check(src));
        assertFalse(new JsonRuleChecker().addValueEquals(201, "code").check(src));
    }
}
