package viva.reader.meta;

/**
 * The counts of a submitted vote: the total and one count per option, in the vote's order.
 */
public class VoteResult {

	private int type;
	private int total;
	public int[] option;

	public VoteResult(int optionCount) {
		option = new int[optionCount];
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
