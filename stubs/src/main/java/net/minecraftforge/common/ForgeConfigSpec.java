// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.IConfigSpec;

/** Config values by path, each with a default, a comment and a rule for valid values. */
public final class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    @Override
    public int correct(CommentedConfig config) {
        int corrected = 0;
        // Keys in the file that the spec does not define are left in place here, whereas Forge's
        // correct removes them.
        for (ConfigValue<?> value : this.values) {
            Object current = config.get(value.path);
            if (current == null || !value.validator.test(current)) {
                config.set(value.path, value.defaultValue);
                corrected++;
            }
            config.setComment(value.path, value.comment);
        }
        this.sectionComments.forEach(config::setComment);
        return corrected;
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        this.config = config;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String section) {
            this.currentPath.add(section);
            if (this.comment != null) {
                this.sectionComments.put(List.copyOf(this.currentPath), this.comment);
                this.comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (this.currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            }
            this.currentPath.remove(this.currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return this.add(new BooleanValue(this.path(name), defaultValue, this.takeComment(), value -> value instanceof Boolean));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default of " + name + " is outside " + min + ".." + max);
            }
            return this.add(new IntValue(this.path(name), defaultValue, this.takeComment(),
                value -> value instanceof Number number && number.longValue() == number.doubleValue()
                    && number.longValue() >= min && number.longValue() <= max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(this.values, this.sectionComments);
            this.values.forEach(value -> value.spec = spec);
            return spec;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(this.currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment() {
            String taken = this.comment;
            this.comment = null;
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        public List<String> getPath() {
            return this.path;
        }

        public T getDefault() {
            return this.defaultValue;
        }

        /** The loaded value; there is none before the config file is loaded. */
        @Override
        public T get() {
            // This throws IllegalStateException both before build() and before a config is
            // accepted; Forge throws NullPointerException for an unbuilt spec and caches the value
            // it reads, which this stub does not.
            if (this.spec == null || this.spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return this.convert(this.spec.config.get(this.path));
        }

        abstract T convert(Object raw);
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator);
        }

        @Override
        Boolean convert(Object raw) {
            return (Boolean) raw;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }
}
