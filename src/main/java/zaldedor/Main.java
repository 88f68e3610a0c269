package zaldedor;

public class Main {

    /**
     * Made when the class loads, so programs that do not start through Main find it too.
     */
    public static MyConf myconf = new MyConf();

}
