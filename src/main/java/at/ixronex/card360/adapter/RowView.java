package at.ixronex.card360.adapter;

/**
 * One row of a GenericAdapter: the object it shows. Rows are equal when their objects are.
 */
public class RowView<T> {

	private final T object;

	public RowView(T object) {
		this.object = object;
	}

	public T getObject() {
		return object;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RowView && object.equals(((RowView<?>) other).object);
	}

	@Override
	public int hashCode() {
		return object.hashCode();
	}
}
