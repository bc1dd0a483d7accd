/*
 * Stored in vin_pattern with pattern as the sync key and id as the local primary key; the style
 * categories are attached in memory after the pattern is loaded.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A VIN pattern of the style tree. The prefix is the pattern's first 10 characters, matched against
 * a VIN's first 10 with its check digit replaced by '_'.
 */
@Table("vin_pattern")
public class VINPattern implements Serializable
{
	private static final long serialVersionUID = 1L;

	@PrimaryKey
	private Long id;

	/**
	 * Example: for a VIN of ABCDEFGH9JK123456, the ninth character is replaced to give ABCDEFGH_J,
	 * and that text must equal this prefix.
	 */
	private String prefix;

	@SyncKey
	private String pattern;

	/**
	 * Being transient, the list is left out of Java serialization. After deserialization the field
	 * is null because the initializer does not run, while a newly built pattern starts with the
	 * immutable empty list, to which nothing can be added.
	 */
	private transient List<StyleCategory> categories =
			Collections.emptyList();

	public Long getId()
	{
		return id;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public List<StyleCategory> getCategories()
	{
		return categories;
	}

	public void setCategories(List<StyleCategory> categories)
	{
		this.categories = categories;
	}
}
