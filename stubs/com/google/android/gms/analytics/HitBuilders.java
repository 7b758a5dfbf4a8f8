// Stand-in for Google Play services Analytics: builders that turn a hit into a parameter map.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();
        private int products;
        private int impressions;

        HitBuilder(String type) {
            params.put("&t", type);
        }

        @SuppressWarnings("unchecked")
        T put(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T addProduct(Product product) {
            products++;
            params.putAll(product.toParams("&pr" + products));
            return put("&pr", String.valueOf(products));
        }

        /**
         * Each call opens a new impression list index, even when the list name repeats, unlike
         * Google Analytics, whose builder groups impressions that share a list name under a single
         * index.
         */
        public T addImpression(Product product, String list) {
            impressions++;
            params.putAll(product.toParams("&il" + impressions));
            return put("&il" + impressions + "nm", list);
        }

        public T setProductAction(ProductAction action) {
            params.putAll(action.toParams());
            return put("&pa", action.getAction());
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return put("&utc", category);
        }

        public TimingBuilder setValue(long value) {
            return put("&utt", String.valueOf(value));
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return put("&exd", description);
        }
    }
}
