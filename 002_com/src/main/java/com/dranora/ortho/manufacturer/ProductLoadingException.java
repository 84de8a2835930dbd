/*
 * Template-loading exception for products, whose message the superclass builds with
 * "Product/ProductHeader" as its label.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.ortho.remoteservices.RemoteResource;

public class ProductLoadingException extends TemplateLoadingException {

    public ProductLoadingException(RemoteResource resource, String message) {

        super(resource, message);
    }

    public ProductLoadingException(RemoteResource resource, String message, Throwable cause) {

        super(resource, message, cause);
    }

    @Override
    public String getExceptionMessage() {

        return super.getExceptionMessage("Product/ProductHeader");
    }
}
