package app.render;

/** Channel identifiers with their numeric codes and display labels. */
public enum ChannelType {
	/**
	 * Codes are not contiguous: the math entries use 4 and 5. toString returns the label.
	 */
	CH1(0, "CH1"),
	CH2(1, "CH2"),
	MA1(4, "MA1"),
	MA2(5, "MA2");

	public final String label;
	public final int code;

	ChannelType(int i, String str) {
		this.label = str;
		this.code = i;
	}

	@Override
	public final String toString() {
		return this.label;
	}
}
