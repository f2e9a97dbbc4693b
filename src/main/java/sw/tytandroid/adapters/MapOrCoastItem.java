package sw.tytandroid.adapters;

/*
 *Interfaz para distinguir los items de mapas de los de costas
 */
public interface MapOrCoastItem extends Item {
    /**
     * True for maps and false for coasts.
     */
    public boolean isMap();
}
