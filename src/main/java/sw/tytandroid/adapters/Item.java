package sw.tytandroid.adapters;

/*
 *Interfaz para poder crear las secciones y los items 
 */
public interface Item {
    /**
     * True only for StandardListSection; adapters use it to pick the header or row layout.
     */
    public boolean isSection();
}
