// Stand-in for androidx.databinding.DataBindingComponent (the data-binding compiler generates it; not served here): an empty interface.
package androidx.databinding;

public interface DataBindingComponent {
}
