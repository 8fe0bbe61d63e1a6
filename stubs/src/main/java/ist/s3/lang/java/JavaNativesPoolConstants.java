// Stand-in for the simulator's natives-pool constants (the KF pool uses none of them by name).
package ist.s3.lang.java;

public interface JavaNativesPoolConstants {
}
