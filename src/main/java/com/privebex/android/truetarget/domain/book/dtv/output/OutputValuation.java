/*
 * Renders a valuation's selected book page as HTML by filling a named template. Both render
 * methods take the same path: they read shared preferences to get the selected page and the
 * default page index, turn that index into a page code, and fetch the price types configured for
 * the source and that page code. They then keep only the page values whose type matches one of
 * those price types. toHtml emits four aligned price columns per match, while toSimpleHtml emits
 * one type and total pair per match. When no page is selected, both return an empty string and
 * render nothing.
 */
package com.privebex.android.truetarget.domain.book.dtv.output;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.android.helper.NumberParser;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.TemplateBuilder;
import com.privebex.android.truetarget.domain.book.dtv.BookPageValueDTV;
import com.privebex.android.truetarget.domain.book.dtv.BookValuationPageDTV;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OutputValuation {

    /**
     * Set only by the constructor and never null, since the constructor rejects null; both render
     * methods read from it.
     */
    private Valuation valuation;

    public OutputValuation(Valuation valuation) {
        if (valuation == null) {
            throw new NullPointerException();
        }
        this.valuation = valuation;
    }

    public String toHtml(Context context) {
    	TemplateBuilder builder;
    	String result; 
    	
        Prefs prefs = new Prefs(context);
        SharedPreferences preferences = prefs.getPreferences();
        
        // A null page means nothing is selected and leads to the empty result. A non-null page
        // must be a BookValuationPageDTV, or the cast throws ClassCastException.
        BookValuationPageDTV page = (BookValuationPageDTV)valuation.getSelectedPage(preferences);
    	
    	if (page != null) {
	    	String source = valuation.getSource();
	        List<String> pageTypes = valuation.getPageTypes(source);
	        // The index from preferences must lie within pageTypes, or get throws
	        // IndexOutOfBoundsException; for example, index 1 with page types [A, B] picks B.
	        String pageCode = pageTypes.get(valuation.getDefaultPage(preferences));
	        List<String> pricingTypes = valuation.getPagePriceTypes(source, pageCode);
	        
	        
	        List<Integer> basePrices = new LinkedList<Integer>();
	        List<Integer> optionPrices = new LinkedList<Integer>();
	        List<Integer> mileagePrices = new LinkedList<Integer>();
	        List<Integer> totalPrices = new LinkedList<Integer>();
	        List<String> matchedTypes = new LinkedList<String>();
	        // A page value contributes only when its type matches a configured price type,
	        // ignoring case. It then adds exactly one entry to each of the five lists, so they
	        // stay aligned by index.
	        for (BookPageValueDTV pageValue : page.getPageValues()){
	            for (String priceType : pricingTypes) {
	                if (pageValue.getValueType() != null && pageValue.getValueType().equalsIgnoreCase(priceType)) {
	                    // Each amount is parsed as a double and then cut toward zero by intValue,
	                    // so 12345.9 becomes 12345 and -0.5 becomes 0.
	                    basePrices.add(NumberParser.parseDouble(pageValue.getBaseValue()).intValue());
	                    optionPrices.add(NumberParser.parseDouble(pageValue.getOptionAdjustment()).intValue());
	                    mileagePrices.add(NumberParser.parseDouble(pageValue.getOdometerAdjustment()).intValue());
	                    totalPrices.add(NumberParser.parseDouble(pageValue.getTotalValue()).intValue());
	                    matchedTypes.add(priceType);
	                    break;
	                }
	            }
	        }
	        String title = formatTitle(source);
	        String pageName = getPageName(source, page);
	        
	        // The headers and the price lists both follow the order of the matched page values.
	        List<String> niceTypes = new LinkedList<String>();
	        for(String s : matchedTypes) {
	            niceTypes.add(getPriceTypeDisplay(s));
	        }
	        
	        builder = new TemplateBuilder(context, "book_valuation_msg");
	        result = builder.put("title", title)
	                            .put("page", pageName)
	                            .put("columns", niceTypes)
	                            .put("basePrices", basePrices)
	                            .put("optionPrices", optionPrices)
	                            .put("mileagePrices", mileagePrices)
	                            .put("totalPrices" , totalPrices)
	                            .build()
	                            .toString();
    	}
    	else 
    		result = "";
        
        return result;
    }
    
    
    /**
     * Builds a shorter view. For each match it keeps only the display name of the price type and
     * the truncated total, stored as a map with the keys type and value, in page-value order.
     */
    public String toSimpleHtml(Context context){
    	TemplateBuilder builder;
    	String result; 
    	
        Prefs prefs = new Prefs(context);
        SharedPreferences preferences = prefs.getPreferences();

        BookValuationPageDTV page = (BookValuationPageDTV)valuation.getSelectedPage(preferences);
    	
    	if (page != null) {
	    	String source = valuation.getSource();
	        List<String> pageTypes = valuation.getPageTypes(source);
	        String pageCode = pageTypes.get(valuation.getDefaultPage(preferences));
	        List<String> pricingTypes = valuation.getPagePriceTypes(source, pageCode);
	        
	        List<Map<String, Object>> pricesList = new LinkedList<Map<String, Object>>();
	        Map<String, Object> prices;
	        for (BookPageValueDTV pageValue : page.getPageValues()){
	            // Unlike toHtml, this loop does not stop at the first match, so a page value whose
	            // type equals two configured types, ignoring case, adds two entries.
	            for (String priceType : pricingTypes) {
	                if (pageValue.getValueType() != null && pageValue.getValueType().equalsIgnoreCase(priceType)) {
	                    prices = new HashMap<String, Object>();
	                    prices.put("type", getPriceTypeDisplay(priceType));
	                    prices.put("value", NumberParser.parseDouble(pageValue.getTotalValue()).intValue());
	                    pricesList.add(prices);
	                }
	            }
	        }
	        String title = formatTitle(source);
	        String pageName = getPageName(source, page);
	       
	        builder = new TemplateBuilder(context, "book_valuation_msg_simple");
	        result = builder.put("title", title)
	                            .put("page", pageName)
	                            .put("prices", pricesList)
	                            .build()
	                            .toString();
    	}
    	else 
    		result = "";
        
        return result;

    }

    /**
     * Returns the fixed title for sources accepted by the Canadian check on Valuation, and
     * otherwise the source in upper case, so "abc" becomes "ABC".
     */
    private String formatTitle(String source) {
        String title = null;
        
        if (Valuation.isBlackbook(source)) {
        } else if (Valuation.isGalves(source)) {
        }
        
        if (Valuation.isCanadianBlackbook(source)) {
        	title = "Canadian Black Book";
        }
        else {
        	title = source.toUpperCase();
        }
        
        return title;
    }
    
    /**
     * Uses the page's own name, except for sources accepted by the check below, which always show
     * "TRADE" whatever the page is called.
     */
    private String getPageName(String source, BookValuationPageDTV page) {
        String pageName = page.getName();
        if (Valuation.isGalves(source)) {
            pageName = "TRADE";
        }
        
        return pageName;
    }
    
    /**
     * Maps a raw price type to a short label by the first word it contains. The order matters
     * because "ExtraClean" also contains "Clean" and "VeryGood" also contains "Good", so testing
     * the shorter word first would hide the longer one. Substring tests are case-sensitive, but
     * the last two compare whole names ignoring case; for example, "RoughTradeIn" gives "Rough",
     * "marketready" gives "Market Ready", and "Retail" comes back unchanged. A null type throws
     * NullPointerException.
     */
    public String getPriceTypeDisplay(String sourceType) {
        String display = sourceType;
        if (sourceType.contains("ExtraClean")) {
            display = "XClean";
        } else if (sourceType.contains("Clean")) {
            display = "Clean";
        } else if (sourceType.contains("Average")) {
            display = "Avg";
        } else if (sourceType.contains("Rough")) {
            display = "Rough";
        } else if (sourceType.contains("Excellent")) {
            display = "Excellent";
        } else if (sourceType.contains("VeryGood")) {
            display = "Very Good";
        } else if (sourceType.contains("Good")) {
            display = "Good";
        } else if (sourceType.contains("Fair")) {
            display = "Fair";
        } else if (sourceType.equalsIgnoreCase("MarketReady")) {
            display = "Market Ready";
        } else if (sourceType.equalsIgnoreCase("FinanceAdvance")) {
            display = "Finance Advance";
        }
        return display;
    }
}
