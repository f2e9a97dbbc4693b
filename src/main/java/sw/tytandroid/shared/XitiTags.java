/*
 * Holds only string constants: three fixed values, SUBDOMAIN, SITEID and SUBSITE, followed by one
 * name per screen.
 */
package sw.tytandroid.shared;

/**
 * Site and level 2 names sent with each screen's tag.
 */
public class XitiTags {

	public static final String SUBDOMAIN = "logc";
	public static final String SITEID = "100000";
	public static final String SUBSITE = "1";

	/**
	 * Names nest by underscore: a section (ocio), its subsection (ocio_playas), then that
	 * subsection's detail screen (ocio_playas_ficha), so a new screen's name should follow the
	 * same pattern.
	 */
	public static final String LUGAR = "lugar";
	public static final String LUGAR_FICHA = "lugar_ficha";
	public static final String MAPAS = "mapas";
	public static final String MAPAS_MAPA = "mapas_mapa";
	public static final String OCIO = "ocio";
	public static final String OCIO_PLAYAS = "ocio_playas";
	public static final String OCIO_PLAYAS_FICHA = "ocio_playas_ficha";
	public static final String OCIO_ESQUI = "ocio_esqui";
	public static final String OCIO_ESQUI_FICHA = "ocio_esqui_ficha";
	public static final String OCIO_EVENTOS = "ocio_eventos";
	public static final String OCIO_EVENTOS_FICHA = "ocio_eventos_ficha";
	public static final String AVISOS = "avisos";
	public static final String AVISOS_AVISO = "avisos_aviso";
	public static final String CONFIGURACION = "configuracion";
}
