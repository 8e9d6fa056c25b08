/*
 * Receives a tapped list item as Object, which the receiver must cast.
 */
package callbacks;


public interface ItemClickListener {
    void onItemClick(Object item);
}
