// Stand-in for AndEngine's TexturePackLoader (org.andengine.extension.texturepacker.opengl.texture.util.texturepacker):
// reads a TexturePacker XML file from the assets,
//   <texture file="image.png" width="W" height="H" ...>
//     <textureregion id="0" src="name.png" x=".." y=".." width=".." height=".." rotated="false" .../>
//   </texture>
// into a TexturePack: an atlas of W x H holding the image (basePath + file) and a library of the regions by id.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import android.content.res.AssetManager;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

public class TexturePackLoader {
	private final TextureManager mTextureManager;
	private final String mAssetBasePath;

	public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
		this.mTextureManager = pTextureManager;
		this.mAssetBasePath = pAssetBasePath;
	}

	public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath)
			throws TexturePackParseException {
		final Document document;
		try (InputStream in = pAssetManager.open(this.mAssetBasePath + pAssetPath)) {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (final Exception e) {
			throw new TexturePackParseException("Could not read " + this.mAssetBasePath + pAssetPath, e);
		}

		final Element textureElement = document.getDocumentElement();
		if (!"texture".equals(textureElement.getTagName())) {
			throw new TexturePackParseException("Expected <texture>, found <" + textureElement.getTagName() + ">", null);
		}
		final String file = textureElement.getAttribute("file");
		// The texture options are always BILINEAR_PREMULTIPLYALPHA in this stub, whatever the
		// texture element says. AndEngine's TexturePackParser instead builds them from that
		// element's filter, wrap and premultiplied-alpha attributes.
		final BitmapTextureAtlas texture = new BitmapTextureAtlas(this.mTextureManager,
				Integer.parseInt(textureElement.getAttribute("width")),
				Integer.parseInt(textureElement.getAttribute("height")), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		texture.addTextureAtlasSource(AssetBitmapTextureAtlasSource.create(pAssetManager, this.mAssetBasePath + file),
				0, 0);

		final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
		final NodeList regions = textureElement.getElementsByTagName("textureregion");
		for (int i = 0; i < regions.getLength(); i++) {
			final Element region = (Element) regions.item(i);
			library.put(new TexturePackerTextureRegion(texture,
					Integer.parseInt(region.getAttribute("x")),
					Integer.parseInt(region.getAttribute("y")),
					Integer.parseInt(region.getAttribute("width")),
					Integer.parseInt(region.getAttribute("height")),
					Integer.parseInt(region.getAttribute("id")),
					region.getAttribute("src"),
					Boolean.parseBoolean(region.getAttribute("rotated"))));
		}
		return new TexturePack(texture, library);
	}
}
