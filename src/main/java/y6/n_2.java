package y6;

public interface n_2 {
}
