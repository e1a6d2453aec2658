/*
 * Holds one help entry: text, colours, layout hints, a display order and two optional links to
 * Image rows, one for the picture and one for the background. Once a DaoSession is attached
 * through __setDaoSession, the image getters load the linked Image lazily through that session's
 * ImageDao and cache it against the key it was loaded for, and delete, update and refresh go
 * through the session's HelpItemDao. A detached item still works as a plain value object, but
 * those calls throw a DaoException, as do the image getters whenever they need a load.
 */
package com.evlalin.steden.data;

import de.greenrobot.dao.DaoException;

public class HelpItem {

    private String title;
    private String text;
    private Boolean didYouKnow;
    private Long id;
    private String position;
    private String imageSize;
    private Long order;
    private String backgroundColor;
    private String textColor;
    /**
     * Foreign keys into Image; the image getters compare them with the resolved keys below to
     * decide when to reload.
     */
    private Long imageId;
    private Long backgroundImageId;

    /**
     * Transient, so Java serialization leaves the session out; it stays null until __setDaoSession
     * runs.
     */
    private transient DaoSession daoSession;

    private transient HelpItemDao myDao;

    /**
     * Cached related Image plus the key it was loaded for; the cache counts as valid only while
     * that key equals imageId.
     */
    private Image image;
    private Long image__resolvedKey;

    private Image backgroundImage;
    private Long backgroundImage__resolvedKey;


    public HelpItem() {
    }

    public HelpItem(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order above; both image ids are stored as given, and the related
     * Image objects stay unloaded until first asked for.
     */
    public HelpItem(String title, String text, Boolean didYouKnow, Long id, String position, String imageSize, Long order, String backgroundColor, String textColor, Long imageId, Long backgroundImageId) {
        this.title = title;
        this.text = text;
        this.didYouKnow = didYouKnow;
        this.id = id;
        this.position = position;
        this.imageSize = imageSize;
        this.order = order;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.imageId = imageId;
        this.backgroundImageId = backgroundImageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the item: both references become null and the DAO calls below
        // throw.
        myDao = daoSession != null ? daoSession.getHelpItemDao() : null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getDidYouKnow() {
        return didYouKnow;
    }

    public void setDidYouKnow(Boolean didYouKnow) {
        this.didYouKnow = didYouKnow;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public Long getBackgroundImageId() {
        return backgroundImageId;
    }

    public void setBackgroundImageId(Long backgroundImageId) {
        this.backgroundImageId = backgroundImageId;
    }

    /** To-one relationship, resolved on first access. */
    public Image getImage() {
        Long key = this.imageId;
        // Reloads when nothing is resolved yet or imageId has changed. With imageId 5 resolved as
        // 5 the cached image comes back; after setImageId(7) the keys differ and ImageDao.load(7)
        // runs. A null imageId leaves the resolved key null, so each call asks the DAO again.
        if (image__resolvedKey == null || !image__resolvedKey.equals(key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Image imageNew = daoSession.getImageDao().load(key);
            // The load runs outside the lock; only the two fields are written under it, so image
            // and its resolved key change together.
            synchronized (this) {
                image = imageNew;
            	image__resolvedKey = key;
            }
        }
        return image;
    }

    public void setImage(Image image) {
        synchronized (this) {
            this.image = image;
            // Keeps the foreign key and resolved key in step with the object, so the next getImage
            // returns it without a load, provided its id is not null.
            imageId = image == null ? null : image.getId();
            image__resolvedKey = imageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Image getBackgroundImage() {
        // Same lazy rule as getImage, keyed on backgroundImageId; both links load through the same
        // ImageDao.
        Long key = this.backgroundImageId;
        if (backgroundImage__resolvedKey == null || !backgroundImage__resolvedKey.equals(key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Image backgroundImageNew = daoSession.getImageDao().load(key);
            synchronized (this) {
                backgroundImage = backgroundImageNew;
            	backgroundImage__resolvedKey = key;
            }
        }
        return backgroundImage;
    }

    public void setBackgroundImage(Image backgroundImage) {
        synchronized (this) {
            this.backgroundImage = backgroundImage;
            backgroundImageId = backgroundImage == null ? null : backgroundImage.getId();
            backgroundImage__resolvedKey = backgroundImageId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an item built with new and never attached fails
        // here before touching the database.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
