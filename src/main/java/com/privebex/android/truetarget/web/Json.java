/*
 * Builds a single shared Jackson ObjectMapper on first use and registers lenient deserializers
 * that turn numbers, quoted strings and nulls into booleans, ints, doubles and dates, plus
 * deserializers supplied by several domain types. Each nested deserializer looks at the parser's
 * current token. It then converts the token, returns a fixed fallback for null-like input, or
 * raises a Jackson exception through the context. The mapper is cached in a static field, so every
 * caller of getMapper, JsonNodeDeserializer included, shares the same configuration.
 */
package com.privebex.android.truetarget.web;

import android.util.Log;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.PermissionSet;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.PricingReportFilter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class Json {
    /**
     * Stays null until the first getMapper call creates it, and is reused from then on.
     */
    private static ObjectMapper mapper;

    public static ObjectMapper getMapper() {
        if(mapper == null) {
            mapper = new ObjectMapper();
            // Unknown JSON properties make deserialization fail rather than being skipped, so
            // model classes must declare every field the server sends.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);
            JsonDateFormat format = new JsonDateFormat();
            format.setCalendar( new GregorianCalendar());
            format.setTimeZone(new SimpleTimeZone(0, "GMT"));
            mapper.getDeserializationConfig().with(format);

            // Register custom Jackson deserializers
            SimpleModule module = new SimpleModule("State Serializer", new Version(0, 1, 1, "FINAL", null, null));
            // The constructor argument is the value each deserializer reports from getNullValue:
            // false for both boolean types, 0 for primitive int and double, and null for their
            // boxed forms.
            module.addDeserializer(boolean.class, new BooleanDeserializer(Boolean.FALSE));
            module.addDeserializer(Boolean.class, new BooleanDeserializer(Boolean.FALSE));
            module.addDeserializer(int.class, new IntegerDeserializer(0));
            module.addDeserializer(Integer.class, new IntegerDeserializer(null));
            module.addDeserializer(double.class, new DoubleDeserializer(0d));
            module.addDeserializer(Double.class, new DoubleDeserializer(null));
            // Date fields go through CustomDateAndTimeDeserializer, which accepts several text
            // forms described below.
            module.addDeserializer(Date.class, new CustomDateAndTimeDeserializer());
            module.addDeserializer(PermissionSet.class, new PermissionSet.Deserializer());
            module.addDeserializer(PricingRegion.class, new PricingRegion.Deserializer());
            module.addDeserializer(PricingReportFilter.class, new PricingReportFilter.Deserializer());
            module.addDeserializer(VehicleCondition.class, new VehicleCondition.Deserializer());
            module.addDeserializer(InventoryStatus.class, new InventoryStatus.Deserializer());
            module.addDeserializer(AppraisalType.class, new AppraisalType.Deserializer());
            mapper.registerModule(module);
        }
        return mapper;
    }

    /**
     * Converts JSON numbers and numeric strings to Integer, and hands back nullValue for JSON null
     * or an empty string.
     */
    private static final class IntegerDeserializer extends JsonDeserializer<Integer> {
        private Integer nullValue;
        
        IntegerDeserializer(Integer nullValue) {
            this.nullValue = nullValue;
        }
        
        @Override
        public Integer deserialize(JsonParser parser,
                                   DeserializationContext ctxt) throws IOException {
            JsonToken t = parser.getCurrentToken();
            // Float tokens are accepted too and go through getIntValue, so the parser does the
            // narrowing.
            if (t == JsonToken.VALUE_NUMBER_INT || t == JsonToken.VALUE_NUMBER_FLOAT) {
                return parser.getIntValue();
            }
            if (t == JsonToken.VALUE_STRING) {
                String text = parser.getText().trim();
                try {
                    int len = text.length();
                    // Text with a dot after its first character is parsed as a double and
                    // truncated by the cast, so "12.7" becomes 12 and "-3.9" becomes -3. A leading
                    // dot such as ".5" skips this branch and reaches parseInt, which rejects it.
                    if (text.indexOf('.') > 0) {
                        double dValue = Double.parseDouble(text);
                        if (dValue < Integer.MIN_VALUE || dValue > Integer.MAX_VALUE) {
                            throw ctxt.weirdStringException(parser.getText(), Integer.class,
                                    "Overflow: numeric value (" + text
                                            + ") out of range of Integer (" + Integer.MIN_VALUE + " - " + Integer.MAX_VALUE + ")");
                        }
                        return (int) dValue;
                    } else if (len > 9) {
                        // Text longer than nine characters may not fit an int, so it is parsed as
                        // a long first. "3000000000" parses but is above Integer.MAX_VALUE and is
                        // rejected, while "-2147483648" (eleven characters) passes the range
                        // check.
                        long l = Long.parseLong(text);
                        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                            throw ctxt.weirdStringException(parser.getText(), Integer.class,
                                    "Overflow: numeric value (" + text
                                            + ") out of range of Integer (" + Integer.MIN_VALUE + " - " + Integer.MAX_VALUE + ")");
                        }
                        return (int) l;
                    } else if (len == 0) {
                        // Only text that is empty after trimming counts as missing here.
                        return this.nullValue;
                    }
                    return Integer.parseInt(text);
                } catch (IllegalArgumentException iae) {
                    // Malformed text from any parse call ends here as a Jackson format error,
                    // because NumberFormatException is an IllegalArgumentException. The overflow
                    // exceptions thrown above are not, so they pass through unchanged.
                    throw ctxt.weirdStringException(parser.getText(), Integer.class, "not a valid Integer value");
                }
            } else if (t == JsonToken.VALUE_NULL) {
                return this.nullValue;
            } else {
                // Arrays, objects and boolean tokens are mapping errors.
                throw ctxt.mappingException(Integer.class);
            }
        }

        @Override
        public Integer getNullValue() {
            return nullValue;
        }
    }

    /**
     * Converts JSON numbers and numeric strings to Double, including the special texts Infinity,
     * INF, -Infinity, -INF and NaN.
     */
    private static final class DoubleDeserializer extends JsonDeserializer<Double> {
        private Double nullValue;

        DoubleDeserializer(Double nullValue) {
            this.nullValue = nullValue;
        }

        @Override
        public Double deserialize(JsonParser parser,
                                     DeserializationContext ctxt) throws IOException {
            JsonToken t = parser.getCurrentToken();
            if (t == JsonToken.VALUE_NUMBER_INT || t == JsonToken.VALUE_NUMBER_FLOAT) {
                return parser.getDoubleValue();
            }
            if (t == JsonToken.VALUE_STRING) {
                String text = parser.getText().trim();
                if (text.length() == 0) {
                    // An empty string after trimming gives 0 rather than nullValue.
                    return 0d;
                }
                // The first character only picks which special literal to test. If that test
                // fails, the text still goes to parseDouble, which accepts ordinary forms such as
                // "-1.5" or "Infinity-free" decimals like "2e3".
                switch (text.charAt(0)) {
                case 'I':
                    if (_isPosInf(text)) {
                        return Double.POSITIVE_INFINITY;
                    }
                    break;
                case 'N':
                    if (_isNaN(text)) {
                        return Double.NaN;
                    }
                    break;
                case '-':
                    if (_isNegInf(text)) {
                        return Double.NEGATIVE_INFINITY;
                    }
                    break;
                }
                try {
                    return Double.parseDouble(text);
                } catch (IllegalArgumentException iae) {
                    throw ctxt.weirdStringException(parser.getText(), Double.class, "not a valid double value");
                }
            } else if (t == JsonToken.VALUE_NULL) {
                // A null token that reaches this method yields 0 for both the primitive and the
                // boxed registration.
                return 0d;
            } else {
                throw ctxt.mappingException(Double.class);
            }
        }

        @Override
        public Double getNullValue() {
            return nullValue;
        }

        private final boolean _isPosInf(String text)
        {
            return ("Infinity".equals(text) || "INF".equals(text));
        }

        private final boolean _isNegInf(String text)
        {
            return ("-Infinity".equals(text) || "-INF".equals(text));
        }

        private final boolean _isNaN(String text)
        {
            return "NaN".equals(text);
        }
    }

    /**
     * Parses date text by trying, in order, the date-time pattern, the date-only pattern, epoch
     * milliseconds and then Jackson's own date parsing.
     */
    private static final class CustomDateAndTimeDeserializer extends JsonDeserializer<Date> {
        private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * Synchronized because the two SimpleDateFormat fields keep parse state, and this one
         * instance serves every Date field of the shared mapper.
         */
        @Override
        public synchronized Date deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
            // getText works for any scalar token, so a numeric JSON value is also seen here as its
            // digit text.
            String text = parser.getText().trim();

            try {
                // Date-time is tried before date-only because parse(String) need not consume the
                // whole text, so the date-only pattern would accept a full timestamp and drop its
                // time.
                return dateTimeFormat.parse(text);
            } catch (ParseException pe) {
                // fall through
            }
            try {
                return dateFormat.parse(text);
            } catch (ParseException pe) {
                // fall through
            }
            // Text that fits neither pattern is read as milliseconds since the epoch only when
            // Utils.isNumeric accepts it.
            if (Utils.isNumeric(text)) {
                long millis = Long.parseLong(text);
                return new Date(millis);
            }
            Date d = ctxt.parseDate(text);
            // When the context returns null, the failure is logged and the current time is used
            // instead of throwing, so this path does not leave the field null.
            if (d == null) {
                Log.e("Json", "FAILED TO PARSE DATE: " + text);
                d = new Date();
            }
            return d;
        }
    }

    /**
     * Maps JSON booleans, integers and a few strings to Boolean.
     */
    private static final class BooleanDeserializer extends JsonDeserializer<Boolean> {
        private Boolean nullValue;

        public BooleanDeserializer(Boolean nullValue) {
            this.nullValue = nullValue;
        }

        @Override
        public Boolean deserialize(JsonParser jsonparser, DeserializationContext ctxt) throws IOException {
            JsonToken curToken = jsonparser.getCurrentToken();
            if (curToken == JsonToken.VALUE_TRUE) {
                return Boolean.TRUE;
            }
            if (curToken == JsonToken.VALUE_FALSE) {
                return Boolean.FALSE;
            }
            if (curToken == JsonToken.VALUE_NUMBER_INT) {
                // Any nonzero integer, such as 2 or -1, is true, and only 0 is false.
                return jsonparser.getIntValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
            }
            if (curToken == JsonToken.VALUE_STRING) {
                String str = jsonparser.getText().trim();
                // Matching ignores case, so "TRUE" and " 1 " (after trimming) are true. "false",
                // "0" and the empty string are false, and anything else, such as "yes", is a
                // format error.
                if ("true".equalsIgnoreCase(str) || "1".equalsIgnoreCase(str)) {
                    return Boolean.TRUE;
                }
                if ("false".equalsIgnoreCase(str) || "0".equalsIgnoreCase(str) || "".equalsIgnoreCase(str)) {
                    return Boolean.FALSE;
                }
                throw ctxt.weirdStringException(jsonparser.getText(), Boolean.class, "only \"true\" or \"false\" recognized");
            }
            if (curToken == JsonToken.VALUE_NULL) {
                // A null token that reaches this method is false for both the primitive and the
                // boxed registration.
                return Boolean.FALSE;
            }
            throw ctxt.mappingException(Boolean.class);
        }

        @Override
        public Boolean getNullValue() {
            return this.nullValue;
        }
    }
}
