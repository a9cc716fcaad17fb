package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.FormBodyPart;
import cz.msebera.android.httpclient.entity.mime.FormBodyPartBuilder;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.AbstractContentBody;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.ContentBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

 public class KNYMultipartContentFormatter extends KNYBaseContentFormatter {

    //singleton class for multipart content formatter
    private KNYMultipartContentFormatter() {
        //restricting object creation outside class   
    }

    public static KNYMultipartContentFormatter getInstance() {
        return KNYMultipartContentFormatter.KNYMultipartContentFormatterSingleton.INSTANCE;
    }

    private static class KNYMultipartContentFormatterSingleton {
        private static final KNYMultipartContentFormatter INSTANCE = new KNYMultipartContentFormatter();
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {

        byte[] dataBytes;
        try {

            //validating the format of the multipart content
            Map<String, Object> contentData = validateInput(content);

            //creating a multipart entity builder
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();

            String boundaryCondition = contentData.get("boundary").toString();
            List<?> parts = (List<?>) contentData.get("parts");
            FormBodyPart bodyPart;
            FormBodyPartBuilder bodyPartBuilder;

            //iterating over each part to create a form body part entity
            for (Object part : parts) {

                //building the form body part entity for current part
                bodyPartBuilder = buildPart(part);
                bodyPart = bodyPartBuilder.build();

                //adding the current body part in the multipart entity
                multipartEntityBuilder.addPart(bodyPart);
            }

            //setting the boundary condition in the multipart entity builder instance
            multipartEntityBuilder.setBoundary(boundaryCondition);

            //building the entity from the multipart entity builder instance provided
            HttpEntity multipartEntity = multipartEntityBuilder.build();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            multipartEntity.writeTo(bos);
            dataBytes = bos.toByteArray();

        } catch (IOException e) {
            String errorMessage = "Error in formatting the content." + e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,e);

        }
        return dataBytes;
    }

    /**
     * Builds the form body part entity(form body part builder object) with the content as specified in part
     */
    private FormBodyPartBuilder buildPart(Object part) throws NetworkException, UnsupportedEncodingException {

        //validating the format of the part
        LinkedHashMap<String, Object> castedPart = validatePart(part);

        String contentType = null;
        Object partContent = null;
        Object mapValue;
        String temp;
        ContentBody body;
        Object partName;

        //creating a FormBodyPartBuilder object(for each part)
        FormBodyPartBuilder formBody = FormBodyPartBuilder.create();

        //iterating over each element in the key value pair of the part
        for (Map.Entry<String, Object> entry : castedPart.entrySet()) {

            //if key is content type
            if (entry.getKey().equalsIgnoreCase("Content-Type")) {

                mapValue = entry.getValue();
                if (mapValue != null)
                    contentType = mapValue.toString();

            }

            //if key is content
            else if (entry.getKey().equalsIgnoreCase("partContent")) {

                mapValue = entry.getValue();
                if (mapValue != null)
                    partContent = entry.getValue();

            }

            //if key is name
            else if (entry.getKey().equalsIgnoreCase("name")) {

                partName = entry.getValue();

                if (partName instanceof String) {

                    String name = (String) partName;
                    formBody.setName(name);

                }

            }

            //add any other value in header
            else {

                mapValue = entry.getValue();
                if (mapValue != null) {
                    temp = entry.getValue().toString();
                    formBody.addField(entry.getKey(), temp);
                }

            }

        }

        //generating the body data for the part
        body= getBodyData(contentType, partContent);

        formBody.setBody(body);

        return formBody;
    }

    /**
     * Returns a content body object based on the content type and content provided
     */
    private ContentBody getBodyData(String contentType, Object partContent) throws NetworkException, UnsupportedEncodingException {

        AbstractContentBody body = null;
        KNYBaseContentFormatter formatter;
        byte[] mpData;

        //if the content type is present
        if (contentType != null) {

            //if the content type is json
            if (contentType.equalsIgnoreCase("application/json")) {
                formatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeJSON);
                body = new StringBody(new String(formatter.formatContent(partContent)), ContentType.APPLICATION_JSON);

            }

            //if the content type is form/x-www-form-urlencoded
            else if(contentType.equalsIgnoreCase("form/x-www-form-urlencoded")||contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
                formatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeFormURLEncoded);
                body = new StringBody(new String(formatter.formatContent(partContent)), ContentType.create("application/x-www-form-urlencoded", "UTF-8"));

            }

            //if the content type is application/octet-stream
            else if(contentType.equalsIgnoreCase("application/octet-stream")){

                Pair <String, byte[]> fileComponents = (Pair <String, byte[]>) partContent;
                body = new ByteArrayBody(fileComponents.second, ContentType.APPLICATION_OCTET_STREAM, fileComponents.first);
            }

            else {

                String errorMessage = "Error in formatting the content. : " + "Content type " + contentType + " is not supported for a part.";
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
            }

        } else {

            //if no key is present but content is string
            if (partContent instanceof String) {

                body = new StringBody(new String(partContent.toString()), ContentType.DEFAULT_TEXT);

            }

            //else if content is array of bytes
            else if (partContent instanceof byte[]) {

                mpData = (byte[]) partContent;
                body = new ByteArrayBody(mpData, ContentType.APPLICATION_OCTET_STREAM, "byteInput");
            }

            else{

                String errorMessage = "Error in formatting the content. : " + "Content type should be instance of either String or array of bytes.";
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
            }
        }

        return body;

    }

    /**
     * Validator function for part of the content
     */
    private LinkedHashMap<String, Object> validatePart(Object part) throws NetworkException {

        if(!(part instanceof LinkedHashMap)){
            String errorMessage = "Error in formatting the content. : " + "Part in the multipart request is expected to be of type LinkedHashMap.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);

        }
        LinkedHashMap<String,Object> castedPart = (LinkedHashMap<String, Object>) part;

        if(castedPart == null || castedPart.isEmpty()){

            String errorMessage = "Error in formatting the content. : " + "Part in the multipart request is expected to be of type LinkedHashMap with atleast one element.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
        }

        return castedPart;
    }

    /**
     * Validator function for the content
     */
    private Map<String, Object> validateInput(Object content) throws NetworkException {

        //check if content is instance of Map
        if(!(content instanceof Map)){

            String errorMessage = "Error in formatting the content. : " + "Content provided for multipart request should be instance of HashMap.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
        }
        Map<String, Object> contentData = (Map<String, Object>) content;

        //multipart content should have a key called parts which should be a list
        if(!(contentData.get("parts") instanceof List)){

            String errorMessage = "Error in formatting the content. : " + "Parts key in content should be instance of List.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
        }

        //multipart content should have a key called boundary
        if(contentData.get("boundary") == null){

            String errorMessage = "Error in formatting the content. : " + "Boundary key in content should not be null.";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
        }

        return contentData;
    }
}
