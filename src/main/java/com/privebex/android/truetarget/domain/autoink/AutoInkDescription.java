package com.privebex.android.truetarget.domain.autoink;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The Description information for a specific AutoInk.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInkDescription implements Serializable {

    @JsonProperty(value = "snippet_values")
    private List<AutoInkSnippet> snippetValueList;

    private String description;

    private String header;
    private String footer;



    /**
     * @return the snippetValueList
     */
    public List<AutoInkSnippet> getSnippetValueList() {
        return this.snippetValueList;
    }

    /**
     * @param snippetValueList the snippetValueList to set
     */
    public void setSnippetValueList(final List<AutoInkSnippet> snippetValueList) {
        this.snippetValueList = snippetValueList;
    }

    /**
     * @return the footer
     */
    public String getFooter() {
        return this.footer;
    }

    /**
     * @param footer the footer to set
     */
    public void setFooter(final String footer) {
        this.footer = footer;
    }

    /**
     * @return the header
     */
    public String getHeader() {
        return this.header;
    }

    /**
     * @param header the header to set
     */
    public void setHeader(final String header) {
        this.header = header;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Joins the parsed text of every snippet with no separator; header, footer and description are
     * left out. snippet_values has no default, so this throws if it was never set.
     */
    public String getFullDescription() {
        String allSnippets = "";
        for (AutoInkSnippet snippet : snippetValueList) {
            allSnippets += snippet.getParsedSnippet();
        }
        return allSnippets;
    }

    /**
     * Order is header, then each snippet wrapped in a paragraph tag, then footer. A null header or
     * footer is skipped. Like getFullDescription, it needs a non-null snippet list.
     */
    public String getFullDescriptionHTML() {
        String allSnippets = "";
        if (header != null) {
            allSnippets += header;
        }
        for (AutoInkSnippet snippet : snippetValueList) {
            allSnippets += "<p>" + snippet.getParsedSnippet() + "</p>";
        }
        // The assignment only appends, so the result is the snippets plus the footer.
        return footer != null ? allSnippets += footer : allSnippets;
    }

}
