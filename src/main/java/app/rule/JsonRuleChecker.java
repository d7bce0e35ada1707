/*
 * Validates a JSON object against an ordered list of rules, each addressed by a key path. The add
 * methods append a NotEmptyCondition or a ValueCondition and return the checker for chaining.
 * check takes the rules in order and uses resolveObject to follow every path key but the last
 * through nested objects. The condition then tests the last key on the object reached. The first
 * rule that fails, or whose path cannot be resolved, is logged and ends the check with false.
 */
package app.rule;

import app.sdk.util.Logger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 对象规则检测器, 根据添加的规则逐一检测 JSON 对象.
 *
 * <p>规则包含:
 * <ul>
 * <li>NOT EMPTY: 检测某个 JSON 值是否非空(含某个字符串值是否非空)
 * <li>某个键值对符合预设的值
 * </ul>
 */
public class JsonRuleChecker {

    public List<Condition> conditions = new ArrayList<>();

    public static abstract class Condition {
        /**
         * The last element is the key tested and earlier elements name the nested objects leading
         * to it; getKey needs a non-empty array, which check ensures because resolveObject returns
         * null for an empty one first.
         */
        public String[] path;

        public Condition(String[] path) {
            this.path = path;
        }

        public String getKey() {
            return path[path.length - 1];
        }

        public abstract boolean check(JSONObject src);
    }

    public static class NotEmptyCondition extends Condition {

        public NotEmptyCondition(String[] path) {
            super(path);
        }

        @Override
        public boolean check(JSONObject src) {
            // opt gives null when the key is absent; a string must be non-empty, an array must
            // hold at least one element, and any other present value passes.
            Object value = src.opt(getKey());
            if (value == null) {
                return false;
            }

            // String
            if (value instanceof String) {
                return !TextUtils.isEmpty(String.valueOf(value));
            }

            // JSONArray
            if (value instanceof JSONArray) {
                return ((JSONArray) value).length() > 0;
            }

            return true;
        }
    }

    public static class ValueCondition extends Condition {

        public Object expectedValue;

        public ValueCondition(Object value, String[] path) {
            super(path);
            this.expectedValue = value;
        }

        @Override
        public boolean check(JSONObject src) {
            Object value = src.opt(getKey());

            // A stored string is compared with the expected value's text, so an expected Integer 1
            // matches "1"; other values must be equal by equals, and an absent key matches only a
            // null expected value.
            if (value instanceof String) {
                return value.equals(String.valueOf(expectedValue));
            }
            return (expectedValue == null && value == null)
                    || (expectedValue != null && expectedValue.equals(value));
        }
    }

    public JsonRuleChecker addNotEmpty(String... path) {
        conditions.add(new NotEmptyCondition(path));
        return this;
    }

    public JsonRuleChecker addValueEquals(Object value, String... path) {
        conditions.add(new ValueCondition(value, path));
        return this;
    }

    public boolean check(JSONObject src) {
        // With no rules the object passes.
        if (conditions.size() > 0) {
            for (Condition condition : conditions) {
                // Example: path {"data","user","name"} resolves src.data.user, and the condition
                // then checks its "name" key.
                JSONObject target = resolveObject(src, condition.path);
                if (target != null) {
                    if (!condition.check(target)) {
                        Logger.logErrorFormatted("Check '%s' not passed, expect %s",
                                Arrays.toString(condition.path), condition.getClass().getSimpleName());
                        return false;
                    }
                } else {
                    Logger.logErrorFormatted("Retrieve '%s' on src failed", Arrays.toString(condition.path));
                    return false;
                }
            }
        }

        return true;
    }

    // 沿路径(除最后一个键外)逐级取出包含目标键的 JSON 对象
    public final JSONObject resolveObject(JSONObject src, String... path) {
        // A null or empty path gives null, which check counts as a failed rule.
        if (path == null || path.length <= 0) {
            return null;
        }

        // Stops one short of the end, so a one-key path returns src itself; a missing or
        // non-object step makes optJSONObject return null, and the next step or the final return
        // passes that null on.
        for (int i = 0; i < path.length - 1; i++) {
            if (src != null) {
                src = src.optJSONObject(path[i]);
            } else {
                return null;
            }
        }
        return src;
    }
}
