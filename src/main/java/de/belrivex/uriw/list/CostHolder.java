/*
 * Holds one cost line for CostAdapter: an icon resource, a name, required and owned counts, and a
 * fulfilled flag with a matching flag image. The constructor works out fulfilled and the image
 * once. The setters change single fields and never recompute them, so callers that change owns or
 * required must also set fulfilled and fulfillmentImage.
 */
package de.belrivex.uriw.list;

import de.belrivex.uriw.R;

public class CostHolder {
	protected int bitmap;
	protected String name;
	protected Long required;
	
	protected String description = "";
	protected Long owns;
	
	protected boolean fulfilled = false;
	protected int fulfillmentImage;
	
	public CostHolder(final int bitmap, final String name, final long required, final long owns) {
		super();
		this.bitmap = bitmap;
		this.name = name;
		this.required = required;
		this.owns = owns;
		// Fulfilled needs owns to be at least required and not negative. Required 5 with owns 7
		// gives true; required -3 with owns -1 gives false, since a negative owns stands for an
		// unknown count.
		if (owns >= required && owns >= 0)
			this.fulfilled = true;
		else 
			this.fulfilled = false;
		if (fulfilled)
			this.fulfillmentImage = R.drawable.flag_ok;
		else 
			this.fulfillmentImage = R.drawable.flag_no;
	}

	public int getBitmap() {
		return bitmap;
	}
	public String getDescription() {
		return description;
	}
	public int getFulfillmentImage() {
		return fulfillmentImage;
	}
	public String getName() {
		return name;
	}
	public Long getOwns() {
		return owns;
	}
	public Long getRequired() {
		return required;
	}
	public boolean isFulfilled() {
		return fulfilled;
	}
	public void setBitmap(final int bitmap) {
		this.bitmap = bitmap;
	}
	public void setDescription(final String description) {
		this.description = description;
	}
	public void setFulfilled(final boolean fulfilled) {
		this.fulfilled = fulfilled;
	}
	public void setFulfillmentImage(final int fulfillmentImage) {
		this.fulfillmentImage = fulfillmentImage;
	}
	public void setName(final String name) {
		this.name = name;
	}
	public void setOwns(final Long owns) {
		this.owns = owns;
	}
	public void setRequired(final Long required) {
		this.required = required;
	}

}
