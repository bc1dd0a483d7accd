/*
 * Loads StringTemplate text from the assets path templates/<name>.st into one group and fills the
 * first template loaded. include adds more templates to the same group so the main one can call
 * them by name, put sets values, and build returns the template. The two renderers format Integer
 * and Double attributes that carry a format option.
 */
package com.privebex.android.helper;

import android.content.Context;

import java.text.NumberFormat;

import org.antlr.stringtemplate.AttributeRenderer;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class TemplateBuilder {
	private Context context;
	private StringTemplateGroup group;
	private StringTemplate template;
	
	static private String getTemplatePath(String name) {
		return String.format("templates/%s.st", name);
	}
	
	public TemplateBuilder(Context context, String name) {
		this.context = context;
		this.group = new StringTemplateGroup("template_builder");
		this.template = loadTemplate(name);
		// Renderers attach to the group and apply when the template renders, so registering them
		// after loading still takes effect.
		this.group.registerRenderer(Integer.class, new IntegerRenderer());
		this.group.registerRenderer(Double.class, new DoubleRenderer());
	}
	
	public StringTemplate build() {
		return template;
	}
	
	public TemplateBuilder include(String... others) {
		for (String name : others) {
			loadTemplate(name);
		}
		return this;
	}
	
	/**
	 * Calling put twice with the same name adds a second value instead of replacing the first, as
	 * setAttribute does in StringTemplate.
	 */
	public TemplateBuilder put(String name, Object value) {
		template.setAttribute(name, value);
		return this;
	}
	
	private StringTemplate loadTemplate(String name) {
		String source = IOUtils.readAssetsFile(context, getTemplatePath(name));
		// A null source fails at once with an IllegalArgumentException naming the template, from
		// either the constructor or include.
		if (source == null) {
			throw new IllegalArgumentException("invalid template: " + name);
		}
		return group.defineTemplate(name, source);
	}

	static public class DoubleRenderer implements AttributeRenderer {
		public final static String PERCENT_FORMAT = "percent";
		public final static String PRICE_FORMAT = "price";

		@Override
		public String toString(Object obj) {
			return String.valueOf(obj);
		}

		@Override
		public String toString(Object obj, String format) {
			Double value = (Double)obj;
			// Percent allows one decimal place, so 0.125 gives "12.5%"; price truncates first, so
			// 0.9 becomes 0 and prints "N/A".
			if (PERCENT_FORMAT.equals(format)) {
				NumberFormat formatter = NumberFormat.getPercentInstance();
				formatter.setMaximumFractionDigits(1);
				return formatter.format(value);
			} else if (PRICE_FORMAT.equals(format)) {
				return StringFormatHelper.legacyFormatPrice(value.intValue());
			}
			return toString(obj);
		}
	}

	static public class IntegerRenderer implements AttributeRenderer {
		public final static String MILEAGE_FORMAT = "mileage";
		public final static String PRICE_FORMAT = "price";
		public final static String ADJUST_FORMAT = "adjust";

		@Override
		public String toString(Object obj) {
			return String.valueOf(obj);
		}

		@Override
		public String toString(Object obj, String format) {
			Integer value = (Integer)obj;
			if (MILEAGE_FORMAT.equals(format)) {
				// Mileage always uses the US unit, so 12345 gives "12,345 mi".
				return StringFormatHelper.formatMileage(value);
			} else if (PRICE_FORMAT.equals(format)) {
				return StringFormatHelper.legacyFormatPrice(value);
			} else if (ADJUST_FORMAT.equals(format)) {
				return StringFormatHelper.legacyFormatAdjust(value);
			}
			return toString(obj);
		}
	}
}
