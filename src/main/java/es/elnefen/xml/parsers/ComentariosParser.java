/*
 * Reads comments from an RSS-shaped XML feed fetched with the context, URL and key given at
 * construction. parse attaches SAX listeners to rss, channel and item, then parses once. A list
 * created when a channel starts and a current comment created when each item starts are shared by
 * the listeners. The item's tiempo and comentario text fill that comment, which joins the list
 * when the item closes. Call parse before getListaComentarios.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.gplive.Comentario;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Clase Parser para parsear los comentarios
 */
public class ComentariosParser extends AbstractParser
{
    // Datos de la peticion
    private Context mContext;
    /**
     * Used only to fetch the XML text through getStringToParser.
     */
    private String mUrl;
    private String mClave;

    // Datos parseados
    private Comentario mComentario;
    private ArrayList<Comentario> mListaComentarios;

    public ComentariosParser(Context context, String url, String clave)
    {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse()
    {
        // Only a document whose root is rss with channel children is read; any other shape leaves
        // the list null.
        RootElement root = new RootElement(XML.RSS);

        Element channel = root.getChild(XML.CHANNEL);

        // Carga de Comentarios
        channel.setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                // Each channel start replaces the list, so with several channels only the last
                // one's comments remain.
                mListaComentarios = new ArrayList<Comentario>();
            }
        });

        Element item = channel.getChild(XML.ITEM);

        // Nuevo comentario
        item.setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                mComentario = new Comentario();
            }
        });

        // Añadimos el comentario a la lista
        item.setEndElementListener(new EndElementListener()
        {
            @Override
            public void end()
            {
                // The comment is added at the item's closing tag even when tiempo or comentario is
                // absent.
                mListaComentarios.add(mComentario);
            }
        });

        // Item children other than tiempo and comentario have no listener and are ignored.
        item.getChild(XML.TIEMPO).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                mComentario.setTiempo(body);
            }
        });

        item.getChild(XML.COMENTARIO).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                mComentario.setComentario(body);
            }
        });

        // Errors are printed and dropped, leaving a null list or the comments read before the
        // failure.
        try
        {
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Getter del ArrayList de los comentarios
     *
     * @return ArrayList<Comentario> con el valor del ArrayList
     */
    public ArrayList<Comentario> getListaComentarios()
    {
        // Null before parse, or when no channel element was read.
        return mListaComentarios;
    }

    /**
     * Interface con las etiquetas del XML
     */
    private interface XML
    {
        /**
         * Tag names are compared exactly, including case.
         */
        public static final String RSS = "rss";
        public static final String CHANNEL = "channel";
        public static final String ITEM = "item";
        public static final String TIEMPO = "tiempo";
        public static final String COMENTARIO = "comentario";
    }
}
