/* Stand-in for the outside GUI library: Element is the library's second name for Component. */
package de.dynetic.gui;

public abstract class Element extends Component {
}
