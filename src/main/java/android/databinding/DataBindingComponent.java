package android.databinding;

/**
 * Written by hand as the data binding compiler would: the app binds no adapters.
 */
public interface DataBindingComponent {
}
