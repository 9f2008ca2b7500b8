// Stand-in for appcompat's activity whose back press DispatchTask kind 2 runs.
package f;

public class i_2 {
}
