/*
 * Immutable key of a card made of a type and an id, compared without regard to case.
 */
package at.ixronex.card360.helper;

public final class CardId {

	private String type;
	private String id;

	private CardId(String type, String id) {
		this.type = type;
		this.id = id;
	}
	public static CardId get(String type, String id) {
		return new CardId(type, id);
	}

	public final String id() {
		return id;
	}

	public final String type() {
		return type;
	}


	@Override
	public boolean equals(Object o) {
		if(o instanceof CardId ){
			CardId other = (CardId) o;

			// two cards are equal when CardId and type are equal.
			return  other.id.equalsIgnoreCase(id) && other.type.equalsIgnoreCase(type);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same case folding as equals, so ids that differ only in case share a hash.
		return 31 * caseFoldHash(type) + caseFoldHash(id);
	}

	private static int caseFoldHash(String s) {
		if (s == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Upper then lower case matches how equalsIgnoreCase compares characters, so equal
			// keys always get equal hashes.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
}
